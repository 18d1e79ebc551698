/*
 * Two named actions, goBack and addAffix, plus a lookup that turns an alias string into one of
 * them.
 */
package cn.valsania.android.pet.helper;

public enum Action {

    goBack,
    addAffix;

    public static final Action parse(String actionAlias) {
        try {
            // valueOf needs the exact constant name, case included, so "GoBack" falls to the catch
            // and yields null.
            return Action.valueOf(actionAlias);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
