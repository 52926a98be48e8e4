/*
 * Maps a text resource id to text; TextResolver treats a null result as no mapping.
 */
package app.lottery.filter;

public interface TextAdapter {
    
    public String lookup(int id);

}
