/*
 * Declares relative image file paths that serve as image keys.
 */
package com.galtador.mde.melody.collab.ui;

public interface IImageKeys {
  public static final String IMG_REPOSITORY = "wizban/wizard_icon.gif"; //$NON-NLS-1$ 
  
  // common    
  public static final String IMG_LOCK = "obj16/lock.gif"; //$NON-NLS-1$

}
