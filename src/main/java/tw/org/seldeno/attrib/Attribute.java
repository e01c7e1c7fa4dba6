/*
 * Serializable abstract base that every character attribute type extends.
 */
package tw.org.seldeno.attrib;

import java.io.Serializable;

/**
 * 造字屬性之基底
 */
public abstract class Attribute implements Serializable {

	private static final long serialVersionUID = 1L;
}
