package unnamed;

/**
 * Error for indicating a failure which can't be recovered from.
 */
public class AppFatalError extends Error
{
}
