/*
 * Public-field holder for a paged reply; CommentScreen reads items, currentPage and totalPages
 * after fetchGameData.
 */
package unnamed;

import java.util.Vector;

public final class PageResult extends BaseStub
{

    public int currentPage;
    public int totalPages;
    public int flags;
    public Vector items;
    public String message;
    public int code;
    public int count;

    public PageResult()
    {
    }
}
