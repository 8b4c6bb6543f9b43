/*
 * Mutable bean with no validation: each field is null until its setter runs, and setters store
 * null or empty strings as given.
 */
package com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore.recover_contacts.entity;

/**
 * One deleted raw contact as the contact screens list it: its raw contact id, name and number.
 */
public class ContactEntity {

    private String id;
    private String name;
    private String number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
