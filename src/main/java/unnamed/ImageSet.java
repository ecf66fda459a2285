package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The images MenuManager loads from the bundled resource, one field per image.
 */
public final class ImageSet {
   /**
    * Filled by MenuManager. An image that is never loaded stays null.
    */
   public Image logo;
   public Image signal;
   public Image heart;
   public Image coin;
   public Image callIcon;
   public Image button;
   public Image background;
   public Image mail;
   public Image star;
   public Image menuIcon;
   public Image gift;
   public Image phone;
   public Image bell;
   public Image badge;
   public Image search;
   public Image close;
   public Image card;
   public Image person;
   public Image chat;
   public Image flag;
}
