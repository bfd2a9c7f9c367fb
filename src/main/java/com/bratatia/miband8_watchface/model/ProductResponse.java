/*
 * An API response wrapper that holds a single list of products.
 */
package com.bratatia.miband8_watchface.model;

import java.util.List;

public class ProductResponse {
    public List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
