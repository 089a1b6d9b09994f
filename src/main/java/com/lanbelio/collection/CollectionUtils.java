/*
 * Static helpers for collections and maps: null-tolerant emptiness checks, linear searches,
 * filtering into a fresh container, and varargs factories for lists and maps. The find overloads
 * all narrow down to two four-argument versions, one for collections and one for maps. Those
 * versions walk the iterator by position, skip positions below a start index, and return the first
 * element accepted by either ObjectUtils.isEqual or a supplied Comparator. filter builds a new
 * container of a matching type and leaves the source untouched.
 */
package com.lanbelio.collection;

import com.lanbelio.algorithm.Comparator;
import com.lanbelio.lang.ObjectUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @apiNote 集合类工具类
 */
public class CollectionUtils {

    public static final String TAG = "CollectionUtils";

    /**
     * A null collection counts as empty, so callers can skip their own null check.
     */
    public static boolean isEmpty(Collection target) {
        return target == null || target.isEmpty();
    }

    /**
     * 从由外界确定的Collection里面找出一个特定元素
     * @param targetCol 目标集合
     * @param filter 过滤器
     */
    public static <T> T find(Collection<T> targetCol,T filter){
            // Starts at index 0 with no comparator, so matching falls back to ObjectUtils.isEqual.
            return find(targetCol,filter,0);
    }

    public static <S,T> T find(Collection<T> targetCol,S filter,Comparator<S,T> comparator){
            return find(targetCol,filter,0,comparator);
    }

    public static <T> T find(Collection<T> targetCol,T filter,int startIdx){
            return find(targetCol,filter,startIdx,null);
    }

    /**
     *
     * @param targetCol 目标集合
     * @param filter 元素的特征
     * @param startIdx 开始查找的索引下标
     * @param comparator <p>比较器</p>
     *                   <p>非空：为了抽离Collection这一层，我们用一个比较器来描述目标集合要进行对比的元素节点需要要满足什么条件,这样子的话对于T类型的实例的要求就少了一个级别，变成了仅仅满足于该 比较器所认可的内容</p>
     *                   <p>空：，由filter这个S类型参数对实体对象的相等性判断来下定论</p>
     * @return <T> 目标集合中符合条件的实例
     */
    public static <S,T> T find(Collection<T> targetCol,S filter,int startIdx,Comparator<S,T> comparator){
        // A null collection gives null, the same result as finding no match.
        if (targetCol == null){
            return null;
        }

        int idx = 0;
        Iterator<T> it = targetCol.iterator();
        // The loop runs size() times and pulls one element per pass, so positions follow the
        // collection's own iteration order.
        while (idx < targetCol.size()){
            T item = it.next();
            // Elements before startIdx are still read, only to advance the iterator. For example,
            // with [a, b, a], filter a and startIdx 1, the loop skips position 0 and returns the a
            // at position 2.
            if (idx >= startIdx){
                // With no comparator, the filter must equal the element itself. With a comparator,
                // a return value of 0 from compareTo(filter, item) counts as a match.
                if (comparator == null){
                    if (ObjectUtils.isEqual(filter,item)){
                        return item;
                    }
                }else{
                    if (comparator.compareTo(filter,item) == 0){
                        return item;
                    }
                }
            }
            idx ++;
        }
        return null;

    }

    public static <K,V> Map.Entry<K,V> find(Map<K,V> targetMap,V filterV){
            return find(targetMap,filterV,0);
    }

    public static <S,K,V> Map.Entry<K,V> find(Map<K,V> targetMap,S filterV,Comparator<S,K> comparator){
            return find(targetMap,filterV,0,comparator);
    }

    public static <K,V> Map.Entry<K,V> find(Map<K,V> targetMap,V filterV,int startIdx){
            return find(targetMap,filterV,startIdx,null);
    }

    /**
     * The filter is compared with each entry's key, not its value, and the whole entry is
     * returned. A null map or no match gives null.
     */
    public static <S,K,V> Map.Entry<K,V> find(Map<K,V> targetMap,S filterV,int startIdx,Comparator<S,K> comparator){
        if (targetMap != null){
            Iterator<Map.Entry<K,V>> it = targetMap.entrySet().iterator();
            int idx = 0;
            // startIdx counts positions in entrySet() iteration order, so its meaning depends on
            // the map type. A HashMap has no defined order.
            while (idx < targetMap.size()){

                Map.Entry<K,V> entry = it.next();
                K key = entry.getKey();
                entry.getValue();
                if (idx >= startIdx){
                    if(comparator == null ){
                        if (ObjectUtils.isEqual(filterV,key)){
                            return entry;
                        }
                    }else{
                        if (comparator.compareTo(filterV,key) == 0){
                            return entry;
                        }
                    }
                }
                idx ++;
            }
        }
        return null;
    }

    /**
     * <p>根据方法参数，过滤掉不需要的元素生成一个新的集合返回出去</p>
     * <p>ps:自己new新的集合容器去过滤，无法地原数据进行修改，此方法会逐个遍历元素进行比较，会消耗可观的时间</p>
     * @param targetCol 目标集合
     * @param comparable 用于过滤，当Comparable的compareTo方法返回值为0时，即认为是需要的元素
     * @param <T> 集合容器,必须要继承自Collection这个接口
     * @param <E> 泛型  I
     * @return 返回T类型，动态强制转换出去为匿名的调用者；不支持的集合类型返回null
     */
    public static<T extends Collection,E extends Object> T filter(T targetCol,Comparable<E> comparable){

        //build
        T targetBuildCol = null;
        // The instanceof checks pick an empty container of the same family, so subclasses get the
        // base type. Any type not listed makes the method return null before anything is iterated.
        if(targetCol instanceof ArrayList<?>){
            targetBuildCol = (T) new ArrayList<>();
        }else if(targetCol instanceof HashSet<?>){
            targetBuildCol = (T) new HashSet<>();
        }else if(targetCol instanceof LinkedList<?>){
            targetBuildCol = (T) new LinkedList<>();
        }else if(targetCol instanceof ArrayDeque<?>){
            targetBuildCol = (T) new ArrayDeque<>();
        }else{
            return null;
        }

        // Elements are kept when compareTo returns 0, and added in the source's iteration order.
        for (E item : ((Collection<E>)targetCol)) {
            if (comparable.compareTo(item) == 0){
                targetBuildCol.add(item);
            }
        }
        return targetBuildCol;
    }

    /**
     * A null varargs array gives an empty, modifiable ArrayList rather than null.
     */
    public static <T> List<T> newArrayList(T... items){
        List<T> res = new ArrayList<>();
        if (items != null){
            for (T item : items) {
                res.add(item);
            }
        }
        return res;
    }

    public static <K,V> Map<K,V> newHashMap(Object... keysValues){
        Map<K,V> map = new HashMap<>();
        // Arguments are read as key, value, key, value. For example, ("a", 1, "b", 2) gives {a=1,
        // b=2}. A null or odd-length array gives an empty map. The casts are unchecked, so a wrong
        // type shows up only when entries are used.
        if (keysValues != null && keysValues.length % 2 == 0){
            for (int i = 0;i < keysValues.length;i+=2){
                map.put((K) keysValues[i],(V) keysValues[i + 1]);
            }

        }
        return map;
    }


}
