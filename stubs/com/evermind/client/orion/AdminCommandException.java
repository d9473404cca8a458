/*
 * Stand-in for the application server's admin console client: the failure of an admin command,
 * com.evermind.client.orion.AdminCommandException.
 */
package com.evermind.client.orion;

public class AdminCommandException extends Exception
{
  public AdminCommandException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
