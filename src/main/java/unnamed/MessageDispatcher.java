/*
 * Turns a chosen advert into an action by its priority: opening a link, calling a number or
 * sending an SMS on a worker thread, or only recording the choice. Every path appends a
 * colon-separated record to a string queue and ends by calling select(11) on the handler. Worker
 * threads and callers share the queue, so enqueue, takeEntries and hasPending all lock it.
 * takeEntries hands the records over as bytes and empties the queue.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
* Queues records of advert actions, and handles the dispatching of actions (call, sms, open url).
*
*/
public class MessageDispatcher {

     private final StringList queue = new StringList ();
     private final MIDlet midlet;

     private boolean available = false;


     public MessageDispatcher (MIDlet midlet) {
          this.midlet = midlet;

          // Availability depends only on whether this bundled image loads; an IOException marks
          // the dispatcher unavailable.
          try {
               Image.createImage ("/doNotRemove.jpg");

               available = true;
          } catch (IOException ex) {
               available = false;
          }

     }

     public boolean isAvailable () {
          return available;
     }

     public void dispatch (Advert selection, SelectionHandler selectionHandler) {

          // Priorities 1 and 2 open altText as a link or phone number and priority 4 sends an SMS,
          // recorded as protocols 1, 2 and 5. Priorities 3 and 5 are only recorded, as 6 and 3,
          // and any other priority just selects 11.
          switch (selection.priority) {

               case 1 : { 

                    // open the link.
                    dispatchAsync (1, selection.altText, selection, selectionHandler);

               } break;


               case 2 : { 

                    // call the number.
                    dispatchAsync (2, selection.altText, selection, selectionHandler);
                    
               } break;

               case 3 : { 

                    enqueue (6, selection);
                    selectionHandler.select (11);

               } break;

               case 4 : {

                    // sms.
                    dispatchAsync (5, null, selection, selectionHandler);
                    
               } break;

               case 5 : { 

                    enqueue (3, selection);
                    selectionHandler.select (11);

               } break;


               default : {

                    selectionHandler.select (11);
               }

          }

     }

     private void dispatchAsync (final int protocol, final String altText, final Advert selection, final SelectionHandler selectionHandler) {

          // The action is recorded before the thread starts, so the record exists even if the
          // action fails; a failure adds a second record from the thread.
          enqueue (protocol, selection);

          (new Thread() {
               private final int code = protocol;
               private final Advert advert = selection;
               private final SelectionHandler handler = selectionHandler;
               private final String link = altText;

               public void run () {

                    // Protocol 5 sends an SMS; every other code is handed to the platform as a
                    // URI.
                    if (code == 5) sendSms (advert, handler);
                    else launchUrl (link, advert, handler);

               }

          }).start();

     }


     private void sendSms (Advert selection, SelectionHandler selectionHandler) {

          try {

               MessageConnection connection = null;
               TextMessage message;

               int separatorPos;

               String recipient;
               String messageBody;

               String uri;


               uri = selection.altText;

               // altText holds the recipient and body split at the first colon, so "12345:HELLO"
               // sends "HELLO" to "12345". Text without a colon fails in substring and is recorded
               // as 8.
               separatorPos = uri.indexOf (':');

               recipient = uri.substring (0, separatorPos);
               messageBody = uri.substring (separatorPos + 1);


               connection = (MessageConnection) Connector.open("sms://" + recipient);
               try {
                    message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                    message.setPayloadText (messageBody);

                    connection.send(message);

               } finally {

                    // Closed in finally so the connection is released even when sending throws.
                    connection.close ();

               }

          } catch (SecurityException ex) {

               // A denied permission is recorded as 7 and any other failure as 8; select(11) runs
               // in every case.
               enqueue (7, selection);

          } catch (Throwable t) {

               enqueue (8, selection);

          } finally {

               selectionHandler.select (11);

          }

     }


     private void launchUrl (String uri, Advert selection, SelectionHandler selectionHandler) {

          try {

               // Priority 2 numbers get a "tel:" prefix unless they already have one, so "555"
               // becomes "tel:555".
               if (selection.priority == 2 && ! uri.startsWith ("tel:")) uri = "tel:" + uri;

               // When platformRequest returns true and a handler exists, the handler is refreshed
               // after a 300 ms pause.
               if (midlet.platformRequest (uri)) {

                    if (selectionHandler != null) {

                         try {
                              Thread.sleep (300);
                         } catch (Exception ex) {}
                         
                         selectionHandler.refresh ();

                    }

               }

          } catch (Throwable t) {

               enqueue (8, selection);

          } finally {

               selectionHandler.select (11);

          }

     }


     public void enqueue (int protocol, Advert selection) {

          synchronized (queue) {

               StringBuffer b = new StringBuffer();

               // Builds "timestamp:impressionId:protocol:" with the time in seconds written in
               // base 36: 1000 seconds, id "abc" and protocol 5 give "rs:abc:5:". A null advert
               // leaves the id empty.
               String timestamp = Long.toString (System.currentTimeMillis() / 1000L, Character.MAX_RADIX);
               String advertId  = selection != null ? selection.impressionId : "";

               b
                    .append (timestamp)
                    .append (':')
                    .append (advertId)
                    .append (':')
                    .append (protocol)
                    .append (':');

               queue.add (b.toString());

          }
     }


     public byte [] takeEntries () {

          synchronized (queue) {

               // The snapshot and the clear happen under one lock, so a record that a worker
               // thread adds cannot fall between them and be lost.
               byte [] bytes = queue.toBytes();

               queue.clear();

               return bytes;

          }

     }


     public boolean hasPending () {

          synchronized (queue) {

               return queue.getItems().size() > 0;

          }

     }

}
