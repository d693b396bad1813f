-- The example's ODBC tables in the database "cordage" (README): shop_orders, read by the import map "Shop ODBC",
-- and shipped_orders, filled by the export map "ShippedODBC". Loading this file again starts both afresh.
DROP TABLE IF EXISTS shop_orders;
CREATE TABLE shop_orders (order_id VARCHAR(20), ship_via VARCHAR(40), ship_type VARCHAR(40), name VARCHAR(60),
    address VARCHAR(80), city VARCHAR(40), state VARCHAR(20), zip VARCHAR(10), country VARCHAR(2),
    sku VARCHAR(20), qty INTEGER, price DECIMAL(10, 2), weight DECIMAL(10, 2));
INSERT INTO shop_orders VALUES
    ('2001', 'Form Only', 'Pick Up', 'Dee Fox', '7 Bay Rd', 'Miami', 'FL', '33101', 'US', 'HAM-1', 1, 9.50, 1.5),
    ('2002', 'Form Only', 'Pick Up', 'Eli Gray', '3 Hill St', 'Dallas', 'TX', '75201', 'US', 'SAW-2', 2, 24.00, 3),
    ('2002', 'Form Only', 'Pick Up', 'Eli Gray', '3 Hill St', 'Dallas', 'TX', '75201', 'US', 'NAIL-9', 10, 1.20, 0.1),
    ('2003', 'Form Only', 'Freight', 'Fay Hart', '21 Lake Dr', 'Chicago', 'IL', '60601', 'US', 'BOX-3', 4, 5.00, 2);
DROP TABLE IF EXISTS shipped_orders;
CREATE TABLE shipped_orders (order_no VARCHAR(20), name VARCHAR(60), city VARCHAR(40), items VARCHAR(10),
    parts VARCHAR(200));
