/*
 * Holds a key array in k. setKey stores the caller's array reference itself, so later changes to
 * that array also change k.
 */
package telnerex.datamasking;

public class Keyed
{
  /**
   * Default key, replaceable through setKey().
   */
  protected byte[] k =

  {
    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    (byte) 0x00

  };

  public void setKey(byte[] key)
  {
    k = key;
  }
}
