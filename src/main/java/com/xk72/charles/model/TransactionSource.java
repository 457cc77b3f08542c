package com.xk72.charles.model;

public interface TransactionSource {
	Transaction getSource();
}
