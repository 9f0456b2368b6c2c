/*
 * Empty base class that controllers can extend; it has no members.
 */
package ths.jdp.core.web.base;

public class BaseController {
}
