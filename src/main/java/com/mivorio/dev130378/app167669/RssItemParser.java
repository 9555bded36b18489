/*
 * Builds the list of parse rules for one feed item from the element paths an ItemRules supplies.
 * Each of eight text keys found in the path map adds one text-setting rule, and an ITEM entry adds
 * an EntrySaver bound to this parser. The extra rules are always added after these. Then group
 * rules are added if addTag is set, or media rules otherwise when specialParse is set.
 */
package com.mivorio.dev130378.app167669;

import java.util.ArrayList;
import java.util.Map;

public final class RssItemParser {

  public static void addElement(final ArrayList rules, String path, String field) {
    rules.add((new ElementTextSetter(com.a.a.a.c.CHARACTER, field, new String[] {}, path)));
  }

  public final void addItemFields(final ArrayList rules, final ItemRules itemRules, final boolean specialParse,
                                  final boolean addTag, boolean addAttributes) {
    final Map elementPaths = itemRules.getElementPaths();
    String field = (String) elementPaths.get("title");
    if (field != null)
      addElement(rules, "title", field);
    field = (String) elementPaths.get("guid");
    if (field != null)
      addElement(rules, "guid", field);
    field = (String) elementPaths.get("link");
    if (field != null)
      addElement(rules, "link", field);
    field = (String) elementPaths.get("description");
    if (field != null)
      addElement(rules, "description", field);
    field = (String) elementPaths.get("content");
    if (field != null)
      addElement(rules, "content", field);
    field = (String) elementPaths.get("pubdate");
    if (field != null)
      addElement(rules, "pubdate", field);
    field = (String) elementPaths.get("updated");
    if (field != null)
      addElement(rules, "updated", field);
    field = (String) elementPaths.get("encoded");
    if (field != null)
      addElement(rules, "encoded", field);
    // A missing ITEM path means no EntrySaver rule is added for the item element.
    field = (String) elementPaths.get("ITEM");
    if (field != null) {
      rules.add(new EntrySaver(this, com.a.a.a.c.TAG, field));
    }
    itemRules.addExtraRules(rules);
    if (addTag) {
      itemRules.addGroupRules(rules);
    } else if (specialParse) {
      // This branch runs only when addTag is false, so the second argument here is always true.
      itemRules.addMediaRules(rules, !addTag, addAttributes);
    }
  }
}
