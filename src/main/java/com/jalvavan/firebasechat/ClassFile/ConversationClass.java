/*
 * Stores one conversation entry as eight strings plus a long timestamp, with getters, setters and
 * a copy constructor. The static TimeComparator orders instances by that timestamp, so any list of
 * them can be sorted with it. The fields have no modifier, so classes in the same package can read
 * and write them directly as well as through the accessors.
 */
package com.jalvavan.firebasechat.ClassFile;

import java.util.Comparator;

public class ConversationClass {


    /*Important Part*/

    //Compare Function Using For Sorting
    public static Comparator<ConversationClass> TimeComparator = new Comparator<ConversationClass>() {
        // Long.compare returns a negative, zero or positive int; for example, timelist values 100
        // and 200 give a negative result, so s1 sorts first. Subtracting the two longs and casting
        // to int could overflow or drop high bits, which Long.compare avoids.
        public int compare(ConversationClass s1, ConversationClass s2) {

            //Sorts ascending by time; swap s1 and s2 for descending order
            return Long.compare(s1.getTimelist(), s2.getTimelist());
        }
    };
    /*Important Part*/

    String uid,name,msg,online,seen,cidlist,senderlist,image;
    /**
     * Numeric timestamp used only by TimeComparator for ordering; toString prints it unquoted,
     * unlike the string fields.
     */
    long timelist;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


    public ConversationClass(String uid, String name, String msg, String online,String seen,String cidlist,String senderlist,long timelist,String image) {
        this.uid = uid;
        this.name = name;
        this.msg = msg;
        this.online = online;
        this.seen = seen;
        this.cidlist=cidlist;
        this.senderlist=senderlist;
        this.timelist=timelist;
        this.image=image;
    }

    /**
     * Copies every field through the getters, so the new object shares the same String references,
     * which cannot change because Strings are immutable.
     */
    public ConversationClass(ConversationClass t){
        this.uid = t.getUid();
        this.name = t.getName();
        this.msg = t.getMsg();
        this.online = t.getOnline();
        this.seen = t.getSeen();
        this.cidlist=t.getCidlist();
        this.senderlist=t.getSenderlist();
        this.timelist=t.getTimelist();
        this.image=t.getImage();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getSeen() {
        return seen;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }

    public String getCidlist() {
        return cidlist;
    }

    public void setCidlist(String cidlist) {
        this.cidlist = cidlist;
    }

    public String getSenderlist() {
        return senderlist;
    }

    public void setSenderlist(String senderlist) {
        this.senderlist = senderlist;
    }

    public long getTimelist() {
        return timelist;
    }

    public void setTimelist(long timelist) {
        this.timelist = timelist;
    }

    @Override
    public String toString() {
        // The image field is not part of the returned text.
        return "ConversationClass{" +
                "uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", msg='" + msg + '\'' +
                ", online='" + online + '\'' +
                ", seen='" + seen + '\'' +
                ", cidlist='" + cidlist + '\'' +
                ", senderlist='" + senderlist + '\'' +
                ", timelist=" + timelist +
                '}';
    }
}
