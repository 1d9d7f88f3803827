/*
 * Data of the favourite add and remove replies for both cases and photos, filled by Gson by field
 * name.
 */
package com.lorlaren.decoration.bean;

/**
 * Reply to a favourite add or remove: the row's new count and whether it is now a favourite.
 */
public class FavoriteResult {
    private String id;
    private int favorite_num;
    /**
     * false when the key is missing, as boolean fields default to false.
     */
    private boolean favorite;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFavorite_num() {
        return favorite_num;
    }

    public void setFavorite_num(int favorite_num) {
        this.favorite_num = favorite_num;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
