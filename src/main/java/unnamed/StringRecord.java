/*
 * Plain holder of nine public string fields with no behavior; callers read and write them
 * directly.
 */
package unnamed;

public final class StringRecord {
    public String url;

    public String title;
    
    public String hint;
    
    public String text;
    
    public String extra;
    
    public String phone;    

    public String id;

    public String option;

    public String flag;
}
