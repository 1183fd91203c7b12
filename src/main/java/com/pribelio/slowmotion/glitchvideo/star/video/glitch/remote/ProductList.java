/*
 * Gson target for JSON whose "products" object maps keys to string lists; the map stays null if
 * that field is absent.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductList {
    @SerializedName("products")
    private HashMap<String, ArrayList<String>> products;

    HashMap<String, ArrayList<String>> getProducts() {
        return products;
    }
}
