package app.dialog;

/**
 * Holder for a value of type T (which can be primitive type or Object).
 */
public class ValueHolder<T> {
    private T value;    // this holder hold value of T
    private static ValueHolder instance = null;
    
    /**
     * Get singleton instance of this class.
     * @return
     */
    public static ValueHolder getInstance() 
    {
        if(instance == null)
            instance = new ValueHolder();
        
        return instance;
    }
    /**
     * Force clear instance.
     */
    public void reset()
    {
        instance = null;
        value = null;
    }
    public void clearValue()
    {
        value = null;
    }
    public void setValue(T value)
    {
        this.value = value;
    }
    public T getValue()
    {
        return value;
    }
}
