/*
 * Keeps a static stack of open BaseActivity pages. Each page is pushed on creation and removed on
 * destruction, so the top of the stack is the newest live page.
 */
package net.mivabex.opmsdk;

import java.util.Stack;

import net.mivabex.opmsdk.base.BaseActivity;

/**
 * 程序最大栈容器管理
 */
public class OpmActivityStackManager {
    private static Stack<BaseActivity> activityStack = new Stack<>();

    // 获取当前正在打开的页面
    public static BaseActivity currentActivity(){
        return activityStack.isEmpty() ? null : activityStack.peek();
    }

    // 退出整个栈中的所有界面
    public static void finishAllActivity(){
        // Each page is popped before it is finished, so its later onDestroy removal finds nothing
        // left to remove.
        while (!activityStack.isEmpty()) {
            BaseActivity activity = activityStack.pop();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    // 退出时栈去掉对应的页面
    public static void popActivity(BaseActivity activity){
        // Removes the first equal entry; an activity that is not in the stack leaves the stack
        // unchanged.
        activityStack.remove(activity);
    }

    // 打开新页面时，添加该页面到栈中
    public static void pushActivity(BaseActivity activity){
        activityStack.push(activity);
    }

}
