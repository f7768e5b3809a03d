/** A test double of the billing component that answers every purchase paid. */
public class PaidSprite extends Sprite {
   public PaidSprite() {
      super(null, null);
   }

   public boolean send(int id, boolean confirm) {
      return true;
   }
}
