/*
 * Callback receiving a single text message through update.
 */
package eu.cysatix.timote.conn;

public interface Update
{
  public void update(String message);
}
