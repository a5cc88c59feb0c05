/*
 * Nothing in this class ever sets the two fields, since it has only getters.
 */
package kr.co.cytavo.hbqr.activity;

/**
 * One button of the page's alert: {"text": label, "action": the value handed back}.
 */
public class ButtonAction {
    private String text;
    private String action;

    public String getText() {
        return text;
    }

    public String getAction() {
        return action;
    }
}
