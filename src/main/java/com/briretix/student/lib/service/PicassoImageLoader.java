/*
 * Empty class with no fields or methods.
 */
package com.briretix.student.lib.service;

public class PicassoImageLoader {
}
