/*
 * Holds a user's name, mail id, online value, image and status strings, with getters, setters and
 * a copy constructor. Two constructors fill every field, and a third fills only the first three.
 */
package com.jalvavan.firebasechat.ClassFile;

public class UserData {

    String name,mailid,online,image,status;

    public UserData(String name,String mailid,String online,String image,String status){
        this.name=name;this.mailid=mailid;this.online=online;this.image=image;this.status=status;
    }

    public UserData(UserData ti){
        this.name=ti.getName();this.mailid=ti.getMailid();this.online=ti.getOnline();this.image=ti.getImage();
        this.status=ti.getStatus();

    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * This constructor leaves image and status null until their setters are called.
     */
    public UserData(String name,String mailid,String online){
        this.name=name;this.mailid=mailid;this.online=online;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMailid(String mailid) {
        this.mailid = mailid;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getName() {
        return name;
    }

    public String getMailid() {
        return mailid;
    }

    public String getOnline() {
        return online;
    }

}
