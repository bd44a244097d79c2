/*
 * Abstract base whose subclasses turn a DOM Document into a String.
 */
package beat.beat.compiler;

import org.w3c.dom.Document;

/**
 * Turns a behaviour XML document into the output of one kind of compiler.
 */
public abstract class Compiler
{
	public abstract String compile(Document xml) throws Exception;
}
