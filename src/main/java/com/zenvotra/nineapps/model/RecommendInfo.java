/*
 * Every field of a loan product is held as a String with a plain getter and setter and no checks,
 * so figures such as rates, counts and price ranges keep whatever text they were set to, and unset
 * fields read as null. HomeList.HomeListInfo and SearchProductInfo add nothing to this class, so a
 * field added or renamed here changes the items of all three lists.
 */
package com.zenvotra.nineapps.model;

/**
 * One loan product of a list, as the content host's JSON gives it.
 */
public class RecommendInfo {
    private String advertising;
    private String interestRate;
    private String people;
    private String price;
    private String status;
    private String time;
    private String title;
    private String url;
    private String img;
    private String personDesc;

    public String getAdvertising() {
        return advertising;
    }

    public void setAdvertising(String advertising) {
        this.advertising = advertising;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The tests expect this address to reach CustomWebview as its url extra when a logged-in user
     * taps a product's apply button.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPersonDesc() {
        return personDesc;
    }

    public void setPersonDesc(String personDesc) {
        this.personDesc = personDesc;
    }
}
