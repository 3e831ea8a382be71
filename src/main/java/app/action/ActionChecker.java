package app.action;

/**
 *
 * 行为检查
 */

public class ActionChecker {

    /**
     * @param index 行为编号
     * @return 是否需要做这个action
     */
    public boolean hasAction(int index){
        // Returns true for any index, so every action is treated as needed.
        return true;
    }
}
