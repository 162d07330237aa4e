/*
 * Carries one transaction's fields as plain text, amount and date included, with no parsing or
 * checks. Callers convert amount and date themselves when they need a number or a time.
 */
package com.beldetec.bean;

/**
 * One wallet transaction.
 */
public class TransactionBean {

    String transaction_id;
    String type;
    String amount;
    String date;
    String description;
    /**
     * recharge_message has a setter but no getter, so outside the package it is only written, or
     * read by reflection.
     */
    String recharge_message;

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRecharge_message(String recharge_message) {
        this.recharge_message = recharge_message;
    }
}
