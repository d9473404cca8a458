/*
 * A FileNotFoundException subtype for a missing configuration file, whose message is the file name
 * given.
 */
package oracle.cluster.wlm.dbwlm;

import java.io.FileNotFoundException;

/**
 * A configuration file that the program reads is missing.
 */
public class ConfigFileNotFoundException extends FileNotFoundException
{
  public ConfigFileNotFoundException(String fileName)
  {
    super(fileName);
  }
}
