/*
 * Immutable pair of longs used as a value key: equality compares both parts, and toFileName joins
 * them as "s1.s2".
 */
package cn.zenrevik.player.bean;

/**
 * 签名
 */
public class Sign implements Cloneable{
	public final long s1;
	public final long s2;
	public Sign() {
		s1 = 0;
		s2 = 0;
	}
	public Sign(long s1,long s2) {
	    this.s1 = s1;
        this.s2 = s2;	  
	}
	/**
	 * Valid only when both parts are non-zero, so the no-argument (0,0) form is never valid.
	 */
	public boolean isVaild(){
        return s1 != 0 && s2 != 0;
    }
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Sign)) {
			return false;
		}
		Sign other = (Sign) o;
        return other.s1 == this.s1 && other.s2 == this.s2;
    }
    public int hashCode() {
        // The sum is cast to int, so (1,2) and (2,1) both hash to 3 while staying unequal.
        return (int) (s1 + s2);
    }
    public Sign clone(){
    	try {
			return (Sign) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
    	return null;
    }
    // 文件名: s1.s2
    public String toFileName(){
        return s1 + "." + s2;
    }
}
