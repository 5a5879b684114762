/*
 * Holds one launcher entry: what it opens, how it is labelled and drawn, and where it sits as a
 * page, a 1-based column and row, and the 0-based slot position GridFragment derives from them.
 */
package com.lorritor.sec.novalauncher;

import android.graphics.drawable.Drawable;

import java.util.Comparator;

public class LauncherItem implements Comparator {

    private String faviconUrl;

    private String urlPath;

    private String label;

    /**
     * Numeric string: ItemAdapter treats 1 as a view intent, 2 as the in-app web view and 3 as an
     * installed app's package name.
     */
    private String type;

    /**
     * 0 means no page, and GridFragment shows such items on page 1.
     */
    private int pageNumber;

    /**
     * Null until GridFragment derives it; a null position sorts as unplaced.
     */
    private Integer position;

    /**
     * Row and column of 0 mark an item with no placement.
     */
    private Integer row;

    private Integer column;

    private Drawable image;


    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }


    public Integer getRow() {
        return row;
    }

    public Integer getColumn() {
        return column;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public void setColumn(Integer column) {
        this.column = column;
    }


    @Override
    public int compare(Object o, Object t1) {
        return compareByPosition((LauncherItem) o, (LauncherItem) t1);
    }

    /**
     * Both positions must be non-null; a null on either side throws a NullPointerException.
     */
    public int compareByPosition(LauncherItem one, LauncherItem two) {
        return one.getPosition().compareTo(two.getPosition());
    }

    @Override
    public String toString() {
        return "Item{" +
                "faviconUrl='" + faviconUrl + '\'' +
                ", image=" + image +
                ", urlPath='" + urlPath + '\'' +
                ", Label='" + label + '\'' +
                ", type='" + type + '\'' +
                ", pageNumber=" + pageNumber +
                ", position='" + position + '\'' +
                '}';
    }
}
