/*
 * Turns lists of categories or products, or a tag's property and language names, into single int
 * fingerprints that ignore order. Each method hashes one key string per usable item, sorts those
 * ints and returns the list's hashCode, so the same items in any order give the same value. Null
 * or empty input gives -1. A single shared instance comes from getInstance.
 */
package com.bratatia.miband8_watchface.ultils;

import android.text.TextUtils;

import com.bratatia.miband8_watchface.db.table.LangTable;
import com.bratatia.miband8_watchface.db.table.PropertyTable;
import com.bratatia.miband8_watchface.model.Categories;
import com.bratatia.miband8_watchface.model.Product;
import com.bratatia.miband8_watchface.model.Tags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HashcodeUtils {

    private static HashcodeUtils hashcodeUtils;

    public static HashcodeUtils getInstance() {
        if (hashcodeUtils == null) {
            synchronized (HashcodeUtils.class) {
                if (hashcodeUtils == null) {
                    hashcodeUtils = new HashcodeUtils();
                }
            }
        }
        return hashcodeUtils;
    }

    /**
     * The key for each category is id_album followed by link_thumb; null entries are skipped.
     */
    public int hashCodeDataCategory(List<Categories> categoriesList) {
        if (categoriesList != null && !categoriesList.isEmpty()) {
            List<Integer> arrHashcodeCategory = new ArrayList<>();
            for (Categories category : categoriesList) {
                if (category != null) {
                    arrHashcodeCategory.add((CommonUtils.getStringData(category.getId_album()) + CommonUtils.getStringData(category.getLink_thumb())).hashCode());
                }
            }
            // Sorting first makes the result order-free: hashes 5 and 2 in either order become [2,
            // 5], and List.hashCode gives 31*(31*1+2)+5 = 1028.
            Collections.sort(arrHashcodeCategory);
            return arrHashcodeCategory.hashCode();
        }
        return -1;
    }

    /**
     * Keeps only products with non-empty link_thumb and id_album. The key joins getId() with a
     * trailing space, link_thumb and id_album. hashCodeDataTrending runs the same steps, so both
     * give equal values for the same list.
     */
    public synchronized int hashCodeDataHome(List<Product> productList) {
        if (productList != null && !productList.isEmpty()) {
            List<Integer> arrHashcode = new ArrayList<>();
            for (int i = 0 ; i < productList.size() ; i++) {
                Product product = productList.get(i);
                if (product != null && product.getLink_thumb() != null
                        && !TextUtils.isEmpty(product.getLink_thumb()) && !TextUtils.isEmpty(product.getId_album())) {
                    arrHashcode.add((CommonUtils.getStringData(product.getId() + " ") + CommonUtils.getStringData(product.getLink_thumb())
                            + CommonUtils.getStringData(product.getId_album() + "")).hashCode());
                }
            }
            // If every product is filtered out, the list is empty and its hashCode is 1, not -1.
            Collections.sort(arrHashcode);
            return arrHashcode.hashCode();
        }
        return -1;
    }

    public synchronized int hashCodeDataTrending(List<Product> productList) {
        if (productList != null && !productList.isEmpty()) {
            List<Integer> arrHashcode = new ArrayList<>();
            for (int i = 0 ; i < productList.size() ; i++) {
                Product product = productList.get(i);
                if (product != null && product.getLink_thumb() != null
                        && !TextUtils.isEmpty(product.getLink_thumb()) && !TextUtils.isEmpty(product.getId_album())) {
                    arrHashcode.add((CommonUtils.getStringData(product.getId() + " ") + CommonUtils.getStringData(product.getLink_thumb())
                            + CommonUtils.getStringData(product.getId_album() + "")).hashCode());
                }
            }
            Collections.sort(arrHashcode);
            return arrHashcode.hashCode();
        }
        return -1;
    }

    /**
     * Needs both the language and property lists non-empty, else -1. Names of both kinds go into
     * one list and are sorted together, so the result ignores which list a name came from and its
     * position.
     */
    public synchronized int hashCodeDataTag(Tags tags) {
        if (tags != null && tags.getArrLang() != null && tags.getArrLang().size() != 0 && tags.getArrProperty() != null &&
                tags.getArrProperty().size() != 0) {
            List<Integer> arrHashcodeTag = new ArrayList<>();
            for (int i = 0 ; i < tags.getArrProperty().size() ; i++) {
                PropertyTable property = tags.getArrProperty().get(i);
                if (property != null && !TextUtils.isEmpty(property.getName())) {
                    arrHashcodeTag.add(CommonUtils.getStringData(property.getName()).hashCode());
                }

            }
            for (int i = 0 ; i < tags.getArrLang().size() ; i++) {
                LangTable langTable = tags.getArrLang().get(i);
                if (langTable != null && !TextUtils.isEmpty(langTable.getName())) {
                    arrHashcodeTag.add(CommonUtils.getStringData(langTable.getName()).hashCode());
                }

            }
            Collections.sort(arrHashcodeTag);
            return arrHashcodeTag.hashCode();
        }
        return -1;
    }

}
