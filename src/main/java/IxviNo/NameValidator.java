package IxviNo;

/**
 * Checks that a keyword is written as a name: a letter, then letters, digits, '_', '-', '.' or ':'.
 */
class NameValidator {
    static boolean isValid(String name) {
        if (name == null || name.isEmpty() || !Character.isLetter(name.charAt(0))) return false;
        for (char c : name.toCharArray()) {
            if (!Character.isLetterOrDigit(c) && "_-.:".indexOf(c) < 0) return false;
        }
        return true;
    }
}
