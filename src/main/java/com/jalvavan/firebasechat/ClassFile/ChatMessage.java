package com.jalvavan.firebasechat.ClassFile;

/**
 * One message of a conversation as OneToOne reads it from a "Message" node: the text, the
 * conversation id, the sender's uid, the seen flag and the time in epoch millis as text.
 */
public class ChatMessage {

    String msg,cid,sender,seen,time;

    public ChatMessage(String msg,String cid,String sender,String seen,String time){
        this.msg=msg;this.cid=cid;this.sender=sender;this.seen=seen;this.time=time;
    }

    /**
     * Copies every field of t; t must not be null.
     */
    public ChatMessage(ChatMessage t){
        this.msg=t.getMsg();this.cid=t.cid;this.sender=t.getSender();this.seen=t.getSeen();this.time=t.getTime();
    }

    public String getMsg() {
        return msg;
    }

    public String getSender() {
        return sender;
    }

    public String getSeen() {
        return seen;
    }

    public String getTime() {
        return time;
    }
}
