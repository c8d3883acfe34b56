/*
 * Holds four bytes and moves them to and from data streams. The stream order is first, second,
 * third, fourth, but the four-argument constructor takes second before first, so code that builds
 * one by hand must pass the first two bytes swapped.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Quadruplet of bytes; the first two are stored in swapped order in streams.
 */
public class ByteQuad {
  private byte second, first, third, fourth;

  public ByteQuad(byte second, byte first, byte third, byte fourth) {
    this.second = second;
    this.first = first;
    this.third = third;
    this.fourth = fourth;
  }

  public ByteQuad(DataInputStream in) throws IOException {
    first = in.readByte();
    second = in.readByte();
    third = in.readByte();
    fourth = in.readByte();
  }

  public byte getSecond() { return second; }
  public byte getFirst() { return first; }
  public byte getThird() { return third; }
  public byte getFourth() { return fourth; }

  public void write(DataOutputStream out) throws IOException {
    out.writeByte(first);
    out.writeByte(second);
    out.writeByte(third);
    out.writeByte(fourth);
  }
}
