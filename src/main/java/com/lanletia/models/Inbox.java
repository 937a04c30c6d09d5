/*
 * Builds one mutable record from Firestore data in three ways. setInboxData reads a conversation's
 * lastMessage map and fills in defaults. initMessage reads a message document.
 * setReceiverAndSender copies the addressing of another record to start a reply. Values are
 * converted leniently, so a missing or wrongly typed field becomes null or 0 and does not throw.
 * Equality rests only on the document id and message id, and the unread, isNew and oneWay flags
 * and the job offer count are set only through setters.
 */
package com.lanletia.models;

import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A conversation's last message, a chat message, or a dashboard card. Conversations and messages
 * are read from Firestore maps; dates are epoch milliseconds.
 */
public class Inbox implements Serializable {
    /**
     * Set only by initMessage or the setter; records from setInboxData keep null here, so their
     * equality rests on message_id alone.
     */
    private String documentId;
    private String conversationId;
    /**
     * Part of the equality key. From setInboxData it falls back to the date: date 1500 with no id
     * gives "1500", so two id-less maps with the same date compare equal.
     */
    private String message_id;
    private String title;
    private String message;
    private String type;
    private String status;
    private long date;
    private long priority;
    private String senderId;
    private String senderName;
    private String receiverId;
    private String receiverName;
    private String receiverEmail;
    /**
     * Stored by reference, not copied: setInboxData keeps the caller's list and
     * setReceiverAndSender the other record's, so later changes to that list show here.
     */
    private ArrayList<String> participants;
    private boolean oneWay;
    private boolean unread;
    private boolean isNew;
    private int jobOfferCount;

    /**
     * Reads a conversation's lastMessage map. A message without a status counts as sent, one
     * without a type as a chat message, and one without an id is known by its date.
     */
    public void setInboxData(Map<String, Object> data, ArrayList<String> participants) {
        // Set before the null check, so participants are kept even when the map is null.
        this.participants = participants;
        // A null map reads as empty, giving date 0, message_id "0", type "show_messages" and
        // status "sent".
        if (data == null)
            data = new HashMap<>();
        // Read first because message_id falls back to it.
        date = number(data.get("date"));
        String id = string(data.get("message_id"));
        message_id = id != null ? id : String.valueOf(date);
        title = string(data.get("title"));
        message = string(data.get("message"));
        String t = string(data.get("type"));
        type = t != null ? t : "show_messages";
        String s = string(data.get("status"));
        status = s != null ? s : "sent";
        priority = number(data.get("priority"));
        senderId = string(data.get("senderId"));
        senderName = string(data.get("senderName"));
        receiverId = string(data.get("receiverId"));
        receiverName = string(data.get("receiverName"));
        receiverEmail = string(data.get("receiverEmail"));
    }

    /**
     * Reads a message of a conversation's "messages" collection. Its status stays null unless the
     * message has one.
     */
    public void initMessage(QueryDocumentSnapshot snapshot) {
        Map<String, Object> data = snapshot.getData();
        // Only seven fields are written here; title, type, priority, the names, participants and
        // the flags keep whatever the object held before.
        documentId = snapshot.getId();
        // The document id fills both halves of the equality key, so two reads of the same message
        // document are equal.
        message_id = snapshot.getId();
        message = string(data.get("message"));
        status = string(data.get("status"));
        date = number(data.get("date"));
        senderId = string(data.get("senderId"));
        receiverId = string(data.get("receiverId"));
    }

    /**
     * Makes a reply in the same conversation: the same sender, receiver and participants.
     */
    public void setReceiverAndSender(Inbox inbox) {
        // Copies only addressing and resets status to "sent"; this record's ids, message, date and
        // flags stay as they were, and participants becomes the same list object.
        conversationId = inbox.conversationId;
        participants = inbox.participants;
        senderId = inbox.senderId;
        senderName = inbox.senderName;
        receiverId = inbox.receiverId;
        receiverName = inbox.receiverName;
        receiverEmail = inbox.receiverEmail;
        status = "sent";
    }

    /**
     * Uses the sender name when it is non-empty, then the title, then "", so the result is never
     * null.
     */
    public String displaySenderName() {
        if (senderName != null && !senderName.isEmpty())
            return senderName;
        return title != null ? title : "";
    }

    /**
     * Null stays null and any other value becomes its toString, e.g. a Long 42 gives "42".
     */
    static String string(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * Any Number is truncated to a long, e.g. a Double 1500.9 gives 1500; null, a String such as
     * "1500" or any other type gives 0.
     */
    static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    /**
     * Two records match when documentId and message_id both match, with null matching null; text,
     * status and flags are ignored, so an updated copy still finds the old one in a list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Inbox))
            return false;
        Inbox other = (Inbox) o;
        return Objects.equals(documentId, other.documentId) && Objects.equals(message_id, other.message_id);
    }

    /**
     * Hashes the same two fields that equals compares. Changing either through its setter while
     * the object is in a HashSet or is a HashMap key moves its hash, and it is no longer found
     * there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(documentId, message_id);
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMessageId() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getPriority() {
        return priority;
    }

    /**
     * The Long is unboxed, so passing null throws NullPointerException.
     */
    public void setPriority(Long priority) {
        this.priority = priority;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    /**
     * Returns the stored list itself; it is null until setInboxData or setReceiverAndSender sets
     * it, and either can store null.
     */
    public List<String> getParticipants() {
        return participants;
    }

    public boolean isOneWay() {
        return oneWay;
    }

    public void setOneWay(boolean oneWay) {
        this.oneWay = oneWay;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getJobOfferCount() {
        return jobOfferCount;
    }

    public void setJobOfferCount(int jobOfferCount) {
        this.jobOfferCount = jobOfferCount;
    }
}
