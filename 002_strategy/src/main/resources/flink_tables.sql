-- Example source: eight orders, order_id 1 to 8.
CREATE TABLE orders (
    order_id INT
) WITH (
    'connector' = 'datagen',
    'fields.order_id.kind' = 'sequence',
    'fields.order_id.start' = '1',
    'fields.order_id.end' = '8'
)
|||
CREATE TABLE decision_sink (
    order_id INT,
    amount INT,
    risk_level STRING,
    channel STRING,
    fee DOUBLE,
    decision STRING
) WITH (
    'connector' = 'print'
)
