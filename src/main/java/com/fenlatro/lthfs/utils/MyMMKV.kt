/*
 * Declares MyMMKV as an empty class with no members or behaviour.
 */
package com.fenlatro.lthfs.utils

class MyMMKV
{
}
