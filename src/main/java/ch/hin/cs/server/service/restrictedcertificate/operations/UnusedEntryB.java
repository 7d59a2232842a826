/*
 * Declares an empty public class with no fields, methods or annotations.
 */
package ch.hin.cs.server.service.restrictedcertificate.operations;

public class UnusedEntryB {
}
