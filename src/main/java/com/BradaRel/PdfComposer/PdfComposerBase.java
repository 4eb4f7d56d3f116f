/*
 * Declares an abstract class with no members, which subclasses can extend.
 */
package com.BradaRel.PdfComposer;

public abstract class PdfComposerBase {}
