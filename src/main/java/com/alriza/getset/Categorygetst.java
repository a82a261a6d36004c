/*
 * Holds one category as four strings: an id, a name, an image file name and a description. The
 * values are set and read only through its getters and setters, and nothing is checked or
 * converted.
 */
package com.alriza.getset;

/**
 * The image field holds a file name rather than a URL; screens prepend the service path themselves
 * when loading it.
 */
public class Categorygetst {
    private String catgoryid;
    private String catName;
    private String categoryImage;
    private String categoryDescription;

    public String getCatgoryid() {
        return catgoryid;
    }

    public void setCatgoryid(String catgoryid) {
        this.catgoryid = catgoryid;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }
}
