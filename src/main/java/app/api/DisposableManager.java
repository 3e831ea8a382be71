/*
 * Groups RxJava disposables under integer ids so they can be disposed together. cancel pushes an
 * id onto a stack. add tags each disposable with an explicit id or, when given -1, with the id on
 * top of that stack. disposeById disposes and drops every entry stored under an id, then pops the
 * stack once.
 */
package app.api;

import app.dialog.SimpleStack;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;

public class DisposableManager {
    private static volatile DisposableManager instance;
    private SimpleStack idCounter = new SimpleStack();
    /**
     * Each element is a single-entry map from id to disposable; the list is created lazily by the
     * first add.
     */
    private ArrayList<HashMap<Integer, Disposable>> disposables;

    public static DisposableManager getInstance() {
        if (instance == null) {
            synchronized (DisposableManager.class) {
                if (instance == null) {
                    instance = new DisposableManager();
                }
            }
        }
        return instance;
    }

    public void add(int id, Disposable d) {
        if (disposables == null) {
            disposables = new ArrayList<>();
        }
        HashMap<Integer, Disposable> item = new HashMap<>();
        // -1 means no id was given. For example, cancel(5) then add(d) stores d under 5, while
        // with an empty stack the entry is stored under -1 itself.
        if (id != -1) {
            item.put(id, d);
        } else {
            // 未指定id时使用栈顶的id
            item.put(this.idCounter.peek() != null ? (int) this.idCounter.peek() : -1, d);
        }
        disposables.add(item);
    }

    public void add(Disposable d) {
        add(-1, d);
    }

    public void disposeById(int id) {
        if (disposables != null && disposables.size() > 0) {
            try {
                // Matches are gathered first and removed afterwards so the list is not changed
                // while the loop walks it.
                ArrayList<HashMap<Integer, Disposable>> temp = new ArrayList<>();
                for (HashMap<Integer, Disposable> item : disposables) {
                    Disposable temp2 = item.get(id);
                    if (temp2 != null) {
                        if (!temp2.isDisposed()) {
                            temp2.dispose();
                        }
                        temp.add(item);
                    }
                }
                if (temp.size() > 0) {
                    disposables.removeAll(temp);
                    // Pops only when at least one entry matched, and it removes whatever id is on
                    // top at that moment.
                    idCounter.pop();
                    temp.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void cancel(int id) {
        this.idCounter.push(id);
    }
}
