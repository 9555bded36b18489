/*
 * Plain data record tied to an ItemInfoSource. Its text fields start as empty strings and its
 * items list starts empty, so a fresh instance needs no null checks.
 */
package com.mivorio.dev130378.app167669;

import java.util.ArrayList;
import java.util.List;

final class ItemInfo {
    String imageUrl;
    String description;
    final ItemInfoSource outer;
    String title;
    List items;
    String subtitle;

    private ItemInfo(ItemInfoSource outer) {
        this.outer = outer;
        this.title = "";
        this.subtitle = "";
        this.description = "";
        this.imageUrl = "";
        this.items = new ArrayList();
    }

    ItemInfo(ItemInfoSource outer, byte b) {
        this(outer);
    }
}
