/*
 * Declares an empty sealed base type, with no members of its own.
 */
package app.pay.flow.chain

sealed class AbstractBizSupport
