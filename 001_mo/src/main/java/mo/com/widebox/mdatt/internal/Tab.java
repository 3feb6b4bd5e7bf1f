/*
 * Groups page names under one tab. The first name is the tab's name.
 */
package mo.com.widebox.mdatt.internal;

import java.util.Arrays;
import java.util.List;

public class Tab {

    private List<String> pages;

    public Tab(String... pageNames) {
        pages = Arrays.asList(pageNames);
    }

    public String getName(){
        return pages.get(0);
    }
    public String getSimpleName(){
        String first = pages.get(0);
        // "a.b.Index" gives "Index". With no dot, -1 + 1 = 0 returns the whole name.
        int position = first.lastIndexOf(".");
        return first.substring(position + 1);


    }
    public boolean contains(String pageName) {
        return pages.contains(pageName);
    }

}
