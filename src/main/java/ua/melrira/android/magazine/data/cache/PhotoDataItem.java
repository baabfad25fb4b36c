package ua.melrira.android.magazine.data.cache;

import android.widget.ListView;

import java.io.Serializable;

// данная категория отличается от обычной тем,
// что для этих UserData (является позицией фото в списке)
// дополнительно проверяет находится ли данная картинка в пределах видимости
public class PhotoDataItem extends DataItem
{

    private static final long serialVersionUID = 7421130789345860451L;

    /**
     * Not serialized, so only the instance built with a list view can answer isUrlStillNeeded.
     */
    private transient ListView listView;

	public PhotoDataItem(String url, UrlType type, Serializable userData, ListView listView)
	{
        super(url, type, userData);
        this.listView = listView;
    }

    /**
     * Keeps a margin of 2 rows beyond the visible range: with rows 10..15 on screen, positions
     * 8..17 still count as needed. userData must be a non-null Integer.
     */
    @Override
    public boolean isUrlStillNeeded()
    {
        return (Integer) getUserData() >= listView.getFirstVisiblePosition() - 2
                && (Integer) getUserData() <= listView.getLastVisiblePosition() + 2;
    }
}
