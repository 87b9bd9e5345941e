/*
 * Lists the logical connectives an Operator node can carry.
 */
package pl.edu.elravia.Model;

public enum OperatorType {
	and,
	or,
	xor,
	implies,
	not
}
