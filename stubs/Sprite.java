import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing component that charges a purchase by text message. It is not
 * rebuilt here: it sends nothing and answers every purchase unpaid.
 */
public class Sprite {
   public Sprite(MIDlet midlet, String image) {
   }

   /**
    * Would send the SMS for a purchase id; answers false, unpaid.
    */
   public boolean send(int id, boolean confirm) {
      return false;
   }
}
