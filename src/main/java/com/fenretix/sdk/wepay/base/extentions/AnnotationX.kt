/*
 * Reads annotations placed on enum constants, which Java exposes as public static fields named
 * after each constant.
 */
package com.fenretix.sdk.wepay.base.extentions

object AnnotationX {

    /**
     * The annotation of type [annotationClass] on the enum constant [value] (its field), or null
     * when the constant does not carry one. Only annotations kept at run time are seen.
     */
    @JvmStatic
    fun <A : Annotation> getAnnotation(value: Enum<*>, annotationClass: Class<A>): A? {
        return try {
            // Uses declaringJavaClass rather than javaClass, because a constant with a body
            // belongs to its own subclass, which does not declare the field.
            value.declaringJavaClass.getField(value.name).getAnnotation(annotationClass)
        } catch (e: NoSuchFieldException) {
            // A missing field gives null instead of an exception.
            null
        }
    }
}
