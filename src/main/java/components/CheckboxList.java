/*
 * Declares an empty class whose main method does nothing when run.
 */
package components;

public class CheckboxList{

    public static void main(String[] args) {}
}
