package com.draritia.bildwoerterbuch.model.chapter;

import java.io.Serializable;

public abstract class Page implements Comparable<Page>, Serializable {
    public boolean fav = false;
    public int position;
    public String image;

    @Override
    public int compareTo(Page o) {//Sort scenes by their position
        return this.position - o.position;
    }

    @Override
    public boolean equals(Object o) {

        // Pages are equal when their image names match, so a Scene and a Vignette with the same
        // image compare equal.
        if (o==null || !(o instanceof Page) )
            return false;

        // Appending "" turns null into "null", so two pages without image are equal and no NPE
        // occurs.
        return (this.image+"").equals(((Page) o).image+"");
    }

    @Override
    public int hashCode() {
        // Built from the image name as equals is, so equal pages share a hash code.
        return (this.image+"").hashCode();
    }
}
