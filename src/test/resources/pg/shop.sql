-- A small schema for the tests and tries: regions <- customers <- orders <- order_items; rest receives restores.
DROP SCHEMA IF EXISTS shop CASCADE;
CREATE SCHEMA shop;
CREATE TABLE shop.regions (region_id int PRIMARY KEY, name varchar(30) NOT NULL);
CREATE TABLE shop.customers (
	customer_id int PRIMARY KEY,
	name varchar(50) NOT NULL,
	region_id int REFERENCES shop.regions(region_id),
	balance numeric(12,2),
	created date,
	active boolean,
	notes text);
CREATE TABLE shop.orders (
	order_id int PRIMARY KEY,
	customer_id int NOT NULL REFERENCES shop.customers(customer_id),
	ordered_at timestamp,
	total numeric(10,2));
CREATE TABLE shop.order_items (
	item_id int PRIMARY KEY,
	order_id int NOT NULL REFERENCES shop.orders(order_id),
	sku varchar(20),
	qty int);
INSERT INTO shop.regions VALUES (1, 'North'), (2, 'South'), (3, 'East');
INSERT INTO shop.customers VALUES
	(1, 'Ada Lovelace', 1, 1234.50, '2020-01-15', true, 'first'),
	(2, 'Alan Turing', 2, -99.99, '2021-06-30', false, NULL),
	(3, 'Grace Hopper', 1, 0.00, NULL, true, 'it''s quoted'),
	(4, 'Edsger Dijkstra', 3, 9876543210.12, '2019-11-01', NULL, 'x'),
	(5, 'Barbara Liskov', 2, 42.00, '2022-02-02', true, '');
INSERT INTO shop.orders VALUES
	(10, 1, '2023-01-01 10:00:00', 100.10), (11, 1, '2023-01-02 11:30:00', 20.00),
	(12, 2, '2023-02-01 09:15:00', 5.55), (13, 3, NULL, 0.00),
	(14, 4, '2023-03-03 23:59:59', 999.99), (15, 5, '2023-04-04 00:00:01', 1.00);
INSERT INTO shop.order_items VALUES
	(100, 10, 'A-1', 1), (101, 10, 'B-2', 2), (102, 11, 'C-3', 3), (103, 12, 'A-1', 1),
	(104, 13, 'D-4', NULL), (105, 14, 'E-5', 5), (106, 14, 'F-6', 6), (107, 15, 'A-1', 7);
CREATE INDEX orders_placed_idx ON shop.orders (ordered_at);
DROP SCHEMA IF EXISTS rest CASCADE;
CREATE SCHEMA rest;
