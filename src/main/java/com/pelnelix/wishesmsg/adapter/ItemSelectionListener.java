/*
 * Callback whose single method receives the clicked item as an Object.
 */
package com.pelnelix.wishesmsg.adapter;

public interface ItemSelectionListener {
    void onItemClicked(Object obj);
}
