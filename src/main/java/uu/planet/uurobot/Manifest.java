package uu.planet.uurobot;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  
  public static final class permission {
    
    /**
     * Value matches the custom permission declared in the app manifest.
     */
    public static final String JPUSH_MESSAGE = "uu.planet.uurobot.permission.JPUSH_MESSAGE";
  }
}
