/*
 * Declares ActionProgressTitle, a class with no members or state.
 */
package com.jetbrains.toolbox

class ActionProgressTitle
