/*
 * Maps consecutive arranged positions (0, 1, 2, ...) to resource values built from filter items,
 * keeping insertion order. After release the map is null: reads return defaults, and reset must
 * run before buildFromItems can put entries again.
 */
package com.elnenor.camera.recyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class PositionIndexMap {
    private LinkedHashMap<Integer, Integer> positions = new LinkedHashMap<>();

    public void release(){
        if(positions != null){
            positions.clear();
        }
        positions = null;
    }
    public int getMappedValue(int key){
        // The size check works because buildFromItems uses keys 0..n-1 with no gaps; out-of-range
        // keys, released maps and missing values all give -1.
        if(positions != null && positions.size() > key && key >= 0){
            Integer v = positions.get(key);
            if(v != null){
                return v;
            }
        }
        return -1;
    }

    /**
     * 获取所有的position index
     */
    public ArrayList<Integer> collectValues(ArrayList<Integer> dst){
        if(dst == null){
            dst = new ArrayList<>();
        }
        if(size() > 0){
            Collection<Integer> values = positions.values();
            dst.addAll(values);
        }
        return dst;
    }

    /**
     * Linear scan in insertion order that returns the first matching key; a missing value returns
     * 0, which looks the same as a match at key 0.
     */
    public int findKeyByValue(int value){
        if(positions != null) {
            for (Map.Entry<Integer, Integer> entry : positions.entrySet()) {
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }
        }
        return 0;
    }
    public int size(){
        return positions != null ? positions.size() : 0;
    }

    /**
     * Recreates the map after release, or empties it otherwise.
     */
    public void reset(){
        if(positions == null){
            positions = new LinkedHashMap<>();
        }else{
            positions.clear();
        }
    }

    /**
     * Does not clear old entries, so call reset first. Null items and uris -13, -14 and -15 are
     * skipped, uri 0 maps to value 0, and otherwise each m_uris element after the first gets its
     * own key. For example, items with uri 0 and then m_uris {7, 3, 5} give 0→0, 1→3, 2→5.
     */
    public void buildFromItems(ArrayList<FilterAdapter.ItemInfo> items) {
        if(items != null){
            int arrangedCount = 0;
            for (FilterAdapter.ItemInfo item : items) {
                if(item == null) continue;
                if(item.m_uri == -13 ||
                        item.m_uri == -14 ||
                        item.m_uri == -15
                ){
                    continue;
                }
                if(item.m_uri == 0){
                    positions.put(arrangedCount, 0);
                    arrangedCount++;
                    continue;
                }
                if(item.m_uris != null && item.m_uris.length > 1){
                    final int size = item.m_uris.length - 1;
                    for(int i = 0; i < size; i++){
                        positions.put(arrangedCount, item.m_uris[i+1]);
                        arrangedCount++;
                    }
                }
            }
        }
    }
}
