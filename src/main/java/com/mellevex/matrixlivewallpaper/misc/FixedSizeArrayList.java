/*
 * Keeps a newest-first list capped at maxCapacity. add inserts at index 0 and drops the last
 * (oldest) entry once full.
 */
package com.mellevex.matrixlivewallpaper.misc;

import java.util.ArrayList;

public class FixedSizeArrayList<T> {

    int maxCapacity;

    ArrayList<T> list;

    public FixedSizeArrayList(int maxCapacity) {
        this.maxCapacity = maxCapacity;
        list = new ArrayList<>();
    }

    public int size(){
        return list.size();
    }

    public T get(int i){
        // Indexes past the end yield an empty string, so callers can read rows not yet filled.
        if(i >= this.size()) return (T)"";
        else {
            return list.get(i);
        }
    }

    public boolean add(T ob)
    {
        if(this.size()>=maxCapacity) list.remove(this.size()-1);

        list.add(0,ob);
        return true;
    }
}
